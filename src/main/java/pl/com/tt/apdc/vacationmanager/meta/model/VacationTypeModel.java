/*
 * Holds the settings of one vacation type: kind, day limit, carry-over, worklog use, document
 * period type and an optional period definition. It is built either from a stored
 * VacationKindEntity or from VacationTypeModelBuilder. The entity path takes the name and
 * description from the matching Jira issue type when one exists. getBuilder lets a model be
 * rebuilt from a builder, copying every field except the description and the cached issue type.
 * The issue type itself is looked up lazily on first request and then kept.
 */
package pl.com.tt.apdc.vacationmanager.meta.model;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.time.LocalDate;

import pl.com.tt.apdc.vacationmanager.meta.enums.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;

public class VacationTypeModel {
	private Integer id;
	private String name;
	private String description;
	private String issueTypeId;
	/**
	 * Cache filled by getIssueType; neither constructor sets it.
	 */
	private IssueType issueType;
	private VacationKindType kindType;
	private boolean hasEndDate;
	private boolean hasDayLimit;
	private boolean hasCarryOver;
	private Double defaultDayLimit;
	private boolean useWorklog;
	private VacationDocumentPeriodType vacationDocumentPeriodType;
	private PeriodDefinitionModel periodDefinition;

	private VacationTypeModel(VacationTypeModelBuilder builder) {
		this.id = builder.id;
		this.name = builder.name;
		// The builder carries no description, so models built this way always have an empty one.
		this.description = "";
		this.issueTypeId = builder.issueTypeId;
		this.kindType = builder.kindType;
		this.hasEndDate = builder.hasEndDate;
		this.hasDayLimit = builder.hasDayLimit;
		this.hasCarryOver = builder.hasCarryOver;
		this.defaultDayLimit = builder.defaultDayLimit;
		this.useWorklog = builder.useWorklog;
		this.vacationDocumentPeriodType = builder.vacationDocumentPeriodType;
		// A period definition is created only when type, value and start date are all set; if any
		// of them is null, the model has none.
		if (builderHasDefinedAllValuesForPeriodDefinition(builder)) {
			this.periodDefinition = new PeriodDefinitionModel(builder.periodType, builder.periodValue, builder.periodStartDate);
		}
	}

	private boolean builderHasDefinedAllValuesForPeriodDefinition(VacationTypeModelBuilder builder) {
		return builder.periodType != null && builder.periodValue != null && builder.periodStartDate != null;
	}


	/**
	 * Resolves the issue type through the given manager, but does not fill the issueType cache.
	 */
	public VacationTypeModel(VacationKindEntity entity, IssueTypeManager issueTypeManager) {
		this.id = entity.getID();
		this.name = entity.getName();
		this.description = "";
		this.issueTypeId = entity.getIssueTypeId();
		IssueType issueType = issueTypeManager.getIssueType(issueTypeId);
		// If the issue type ID resolves, its name and description replace the stored name and the
		// empty default; otherwise the stored name stays.
		if (issueType != null) {
			this.name = issueType.getName();
			this.description = issueType.getDescription();
		}
		this.kindType = entity.getVacationKindType();
		this.hasEndDate = entity.getValidThrough();
		this.hasDayLimit = entity.getHasDayLimit();
		this.hasCarryOver = entity.getCarryOver();
		this.defaultDayLimit = entity.getDefaultDayLimit();
		this.useWorklog = entity.getUseWorklog();
		this.vacationDocumentPeriodType = entity.getVacationDocumentPeriodType();
		// Without a stored period definition the field stays null, which getBuilder treats as no
		// period.
		if (entity.getPeriodDefinition() != null) {
			this.periodDefinition = new PeriodDefinitionModel(entity.getPeriodDefinition());
		}
	}

	public IssueType getIssueType() {
		if (this.issueType != null) {
			return this.issueType;
		}
		// IDs are matched case-insensitively over all issue types. When none matches, null is
		// returned but not cached, so the next call searches again.
		this.issueType = ComponentAccessor.getConstantsManager().getAllIssueTypeObjects().stream()
			.filter(issueType -> issueType.getId().equalsIgnoreCase(this.issueTypeId))
			.findFirst().orElse(null);
		return this.issueType;
	}

	public VacationTypeModelBuilder getBuilder() {
		// setId takes an int, so this.id must be non-null here or unboxing throws.
		VacationTypeModelBuilder builder = new VacationTypeModelBuilder()
				.setId(this.id)
				.setName(this.name)
				.setIssueTypeId(this.issueTypeId)
				.setKindType(this.kindType)
				.setHasEndDate(this.hasEndDate)
				.setHasDayLimit(this.hasDayLimit)
				.setHasCarryOver(this.hasCarryOver)
				.setDefaultDayLimit(this.defaultDayLimit)
				.setUseWorklog(this.useWorklog)
				.setVacationDocumentPeriodType(this.vacationDocumentPeriodType);
		// The period is copied only if one exists, so the rebuilt model passes the all-three-set
		// check exactly when this one had a period.
		if (this.periodDefinition != null) {
			builder.setPeriod(this.periodDefinition.getType(), this.periodDefinition.getValue(), this.periodDefinition.getStartDate());
		}
		return builder;
	}

	public Integer getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public String getIssueTypeId() {
		return this.issueTypeId;
	}

	public VacationKindType getKindType() {
		return this.kindType;
	}

	public boolean isHasEndDate() {
		return this.hasEndDate;
	}

	public boolean isHasDayLimit() {
		return this.hasDayLimit;
	}

	public boolean isHasCarryOver() {
		return this.hasCarryOver;
	}

	public Double getDefaultDayLimit() {
		return this.defaultDayLimit;
	}

	public boolean isUseWorklog() {
		return useWorklog;
	}

	public VacationDocumentPeriodType getVacationDocumentPeriodType() {
		return this.vacationDocumentPeriodType;
	}

	public PeriodDefinitionModel getPeriodDefinition() {
		return periodDefinition;
	}

	/**
	 * Mutable, chainable collector of settings. Each setter returns this, and every build call
	 * gives a new model from the current values.
	 */
	public static class VacationTypeModelBuilder {
		/**
		 * Stays 0 when setId is never called, so a model built that way has id 0.
		 */
		private int id;
		private String name;
		private String issueTypeId;
		private VacationKindType kindType;
		private boolean hasEndDate;
		private boolean hasDayLimit;
		private boolean hasCarryOver;
		private Double defaultDayLimit;
		private Integer periodValue;
		private PeriodDefinitionValueType periodType;
		private LocalDate periodStartDate;
		private boolean useWorklog;
		private VacationDocumentPeriodType vacationDocumentPeriodType;

		public VacationTypeModelBuilder setId(int id) {
			this.id = id;
			return this;
		}

		public VacationTypeModelBuilder setName(String name) {
			this.name = name;
			return this;
		}

		public VacationTypeModelBuilder setIssueTypeId(String issueTypeId) {
			this.issueTypeId = issueTypeId;
			return this;
		}

		public VacationTypeModelBuilder setKindType(VacationKindType vacationKindType) {
			this.kindType = vacationKindType;
			return this;
		}

		public VacationTypeModelBuilder setHasEndDate(boolean endDate) {
			this.hasEndDate = endDate;
			return this;
		}

		public VacationTypeModelBuilder setHasDayLimit(boolean hasDayLimit) {
			this.hasDayLimit = hasDayLimit;
			return this;
		}

		public VacationTypeModelBuilder setHasCarryOver(boolean carryOver) {
			this.hasCarryOver = carryOver;
			return this;
		}

		public VacationTypeModelBuilder setDefaultDayLimit(Double defaultDayLimit) {
			this.defaultDayLimit = defaultDayLimit;
			return this;
		}

		public VacationTypeModelBuilder setVacationDocumentPeriodType(VacationDocumentPeriodType vacationDocumentPeriodType) {
			this.vacationDocumentPeriodType = vacationDocumentPeriodType;
			return this;
		}

		/**
		 * Sets the three period parts together; passing any null leaves the built model without a
		 * period definition.
		 */
		public VacationTypeModelBuilder setPeriod(PeriodDefinitionValueType periodType, Integer periodValue, LocalDate periodStartDate) {
			this.periodType = periodType;
			this.periodValue = periodValue;
			this.periodStartDate = periodStartDate;
			return this;
		}

		public VacationTypeModelBuilder setUseWorklog(boolean useWorklog) {
			this.useWorklog = useWorklog;
			return this;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getIssueTypeId() {
			return issueTypeId;
		}

		public VacationKindType getKindType() {
			return kindType;
		}

		public boolean isHasEndDate() {
			return hasEndDate;
		}

		public boolean isHasDayLimit() {
			return hasDayLimit;
		}

		public boolean isCarryOver() {
			return hasCarryOver;
		}

		public Double getDefaultDayLimit() {
			return defaultDayLimit;
		}

		public Integer getPeriodValue() {
			return periodValue;
		}

		public PeriodDefinitionValueType getPeriodType() {
			return periodType;
		}

		public LocalDate getPeriodStartDate() {
			return periodStartDate;
		}

		public boolean getUseWorklog() {
			return useWorklog;
		}

		/**
		 * Hands this builder to the private constructor, which reads its fields directly.
		 */
		public VacationTypeModel build() {
			return new VacationTypeModel(this);
		}
	}
}
