/*
 * Holds one vacation type as a JAXB-mapped transfer object, with Lombok generating its accessors,
 * equals, hashCode and toString. It can be built empty, as a copy of another bean, or from a
 * VacationTypeModel. The string constants give the XML root element name and the fixed field order
 * for marshalling. The period definition starts as an empty PeriodDefinitionBean and is replaced
 * only when a copy source supplies one.
 */
package pl.com.tt.apdc.vacationmanager.meta.bean;

import static pl.com.tt.apdc.vacationmanager.meta.bean.VacationTypeBean.*;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationDocumentPeriodType;
import pl.com.tt.apdc.vacationmanager.meta.enums.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;

/**
 * With field access, JAXB matches each propOrder entry to the field of the same name, so renaming
 * a field means changing its FIELD_ constant too, or the JAXB context cannot be built.
 */
@Data
@NoArgsConstructor
@XmlRootElement(name = BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		FIELD_ID,
		FIELD_NAME,
		FIELD_DESCRIPTION,
		FIELD_ISSUE_TYPE_ID,
		FIELD_KIND_TYPE,
		FIELD_PERIOD_DEFINITION,
		FIELD_HAS_END_DATE,
		FIELD_HAS_DAY_LIMIT,
		FIELD_HAS_CARRY_OVER,
		FIELD_DEFAULT_DAY_LIMIT,
		FIELD_USE_WORKLOG,
		FIELD_VACATION_DOCUMENT_PERIOD_TYPE
})
public class VacationTypeBean {

	public static final String BEAN_NAME = "VacationType";

	public static final String FIELD_ID = "id";

	public static final String FIELD_NAME = "name";

	public static final String FIELD_DESCRIPTION = "description";

	public static final String FIELD_ISSUE_TYPE_ID = "issueTypeId";

	public static final String FIELD_KIND_TYPE = "kindType";

	public static final String FIELD_PERIOD_DEFINITION = "periodDefinition";

	public static final String FIELD_HAS_END_DATE = "hasEndDate";

	public static final String FIELD_HAS_DAY_LIMIT = "hasDayLimit";

	public static final String FIELD_HAS_CARRY_OVER = "hasCarryOver";

	public static final String FIELD_DEFAULT_DAY_LIMIT = "defaultDayLimit";

	public static final String FIELD_USE_WORKLOG = "useWorklog";

	public static final String FIELD_VACATION_DOCUMENT_PERIOD_TYPE = "vacationDocumentPeriodType";

	private Integer id;

	private String name;

	private String description;

	private String issueTypeId;

	private VacationKindType kindType;

	// Starts non-null so an instance made with the no-arg constructor already has a period
	// definition. If a copy source's period definition is null, the copy keeps this empty bean
	// rather than becoming null.
	private PeriodDefinitionBean periodDefinition = new PeriodDefinitionBean();

	private Boolean hasEndDate;

	private Boolean hasDayLimit;

	private Boolean hasCarryOver;

	private Double defaultDayLimit;

	private Boolean useWorklog;

	private VacationDocumentPeriodType vacationDocumentPeriodType;

	// Deep-copies only the period definition, through PeriodDefinitionBean's copy constructor, so
	// editing the copy's period does not change the source. The other fields are strings, wrappers
	// or enums, which are immutable and can be shared.
	public VacationTypeBean(final VacationTypeBean bean) {
		this.id = bean.getId();
		this.name = bean.getName();
		this.description = bean.getDescription();
		this.issueTypeId = bean.getIssueTypeId();
		this.kindType = bean.getKindType();
		if (bean.getPeriodDefinition() != null) {
			this.periodDefinition = new PeriodDefinitionBean(bean.getPeriodDefinition());
		}
		this.hasEndDate = bean.getHasEndDate();
		this.hasDayLimit = bean.getHasDayLimit();
		this.hasCarryOver = bean.getHasCarryOver();
		this.defaultDayLimit = bean.getDefaultDayLimit();
		this.useWorklog = bean.getUseWorklog();
		this.vacationDocumentPeriodType = bean.getVacationDocumentPeriodType();
	}

	// Maps a model onto the bean field by field, reading the four flags through the model's
	// is-prefixed accessors. A null period definition on the model leaves the default empty bean
	// in place.
	public VacationTypeBean(final VacationTypeModel vacationType) {
		this.id = vacationType.getId();
		this.name = vacationType.getName();
		this.description = vacationType.getDescription();
		this.issueTypeId = vacationType.getIssueTypeId();
		this.kindType = vacationType.getKindType();
		if (vacationType.getPeriodDefinition() != null) {
			this.periodDefinition = new PeriodDefinitionBean(vacationType.getPeriodDefinition());
		}
		this.hasEndDate = vacationType.isHasEndDate();
		this.hasDayLimit = vacationType.isHasDayLimit();
		this.hasCarryOver = vacationType.isHasCarryOver();
		this.defaultDayLimit = vacationType.getDefaultDayLimit();
		this.useWorklog = vacationType.isUseWorklog();
		this.vacationDocumentPeriodType = vacationType.getVacationDocumentPeriodType();
	}

}
