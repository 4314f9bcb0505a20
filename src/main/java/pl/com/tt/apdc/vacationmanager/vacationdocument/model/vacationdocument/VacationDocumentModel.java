/*
 * Holds the common fields of a vacation document tied to a Jira issue and defines a self-typed
 * builder that subclasses extend. Data moves both ways through two package-private methods:
 * fillBuilder copies the model's fields into a builder, and Builder.fillFields copies a builder's
 * fields back into a model through the protected setters. The substitute is the only field whose
 * form changes on the way: the model keeps it as an Optional and the builder keeps it as a
 * nullable user, so a round trip leaves an absent substitute absent. Subclasses supply
 * getPreinitializedBuilder and Builder.build.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.math.BigDecimal;
import java.util.Optional;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationTypeModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.VacationDocumentStatus;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.selectedperiod.SelectedPeriodModel;

public abstract class VacationDocumentModel {

    protected Issue issue;
    protected String summary;
    protected ApplicationUser reporter;
    protected ApplicationUser assignee;
    protected ApplicationUser supervisor;
    /**
     * Starts as Optional.empty, so getSubstitute does not return null for a model whose substitute
     * was never set.
     */
    protected Optional<ApplicationUser> substitute = Optional.empty();
    protected VacationDocumentStatus status;
    protected SelectedPeriodModel selectedPeriod;
    protected VacationTypeModel vacationType;
    /**
     * calculatedMinutes below is a primitive int and reads 0 when never set, while calculatedDays
     * stays null.
     */
    protected BigDecimal calculatedDays;
    protected int calculatedMinutes;

    /**
     * Returns a builder of the concrete subtype; fillBuilder is the shared step that can load this
     * instance's current fields into it.
     */
    public abstract Builder getPreinitializedBuilder();

    /**
     * Copies every field into the given builder, and the raw Builder type lets any subclass
     * builder be passed. Substitute is unwrapped with orElse(null) because the builder stores a
     * plain nullable user.
     */
    void fillBuilder(Builder builder) {
        builder.setIssue(issue)
                .setSummary(summary)
                .setReporter(reporter)
                .setAssignee(assignee)
                .setSupervisor(supervisor)
                .setSubstitute(substitute.orElse(null))
                .setStatus(status)
                .setSelectedPeriod(selectedPeriod)
                .setVacationType(vacationType)
                .setCalculatedDays(calculatedDays)
                .setCalculatedMinutes(calculatedMinutes);
    }

    public Issue getIssue() {
        return issue;
    }

    public String getSummary() {
        return summary;
    }

    public ApplicationUser getReporter() {
        return reporter;
    }

    public ApplicationUser getAssignee() {
        return assignee;
    }

    public ApplicationUser getSupervisor() {
        return supervisor;
    }

    public Optional<ApplicationUser> getSubstitute() {
        return substitute;
    }

    public VacationDocumentStatus getStatus() {
        return status;
    }

    public SelectedPeriodModel getSelectedPeriod() {
        return selectedPeriod;
    }

    public VacationTypeModel getVacationType() {
        return vacationType;
    }

    public BigDecimal getCalculatedDays() {
        return calculatedDays;
    }

    public int getCalculatedMinutes() {
        return calculatedMinutes;
    }


    /**
     * These setters are protected, so code outside this package and its subclasses can only read
     * the model; Builder.fillFields uses them to populate a new instance.
     */
    protected void setIssue(Issue issue) {
        this.issue = issue;
    }

    protected void setSummary(String summary) {
        this.summary = summary;
    }

    protected void setReporter(ApplicationUser reporter) {
        this.reporter = reporter;
    }

    protected void setAssignee(ApplicationUser assignee) {
        this.assignee = assignee;
    }

    protected void setSupervisor(ApplicationUser supervisor) {
        this.supervisor = supervisor;
    }

    protected void setSubstitute(Optional<ApplicationUser> substitute) {
        this.substitute = substitute;
    }

    protected void setStatus(VacationDocumentStatus status) {
        this.status = status;
    }

    protected void setSelectedPeriod(SelectedPeriodModel selectedPeriod) {
        this.selectedPeriod = selectedPeriod;
    }

    protected void setVacationType(VacationTypeModel vacationType) {
        this.vacationType = vacationType;
    }

    protected void setCalculatedDays(BigDecimal calculatedDays) {
        this.calculatedDays = calculatedDays;
    }

    protected void setCalculatedMinutes(int calculatedMinutes) {
        this.calculatedMinutes = calculatedMinutes;
    }

    /**
     * Generic in its own subtype T, so each setter returns the concrete builder through getThis. A
     * chain such as setIssue(...).setSummary(...) therefore keeps subclass-only setters reachable
     * without casts.
     */
    @SuppressWarnings("java:S1610")
    public static abstract class Builder<T extends Builder<T>> {

        private Issue issue;
        private String summary;
        private ApplicationUser reporter;
        private ApplicationUser assignee;
        private ApplicationUser supervisor;
        /**
         * Kept as a nullable user, unlike the model's Optional; fillFields wraps it.
         */
        private ApplicationUser substitute;
        private VacationDocumentStatus status;
        private SelectedPeriodModel selectedPeriod;
        private VacationTypeModel vacationType;
        private BigDecimal calculatedDays;
        /**
         * Stays 0 when setCalculatedMinutes is never called, and that 0 is copied into the model.
         */
        private int calculatedMinutes;

        protected abstract T getThis();

        public T setIssue(Issue issue) {
            this.issue = issue;
            return getThis();
        }

        public T setSummary(String summary) {
            this.summary = summary;
            return getThis();
        }

        public T setReporter(ApplicationUser reporter) {
            this.reporter = reporter;
            return getThis();
        }

        public T setAssignee(ApplicationUser assignee) {
            this.assignee = assignee;
            return getThis();
        }

        public T setSupervisor(ApplicationUser supervisor) {
            this.supervisor = supervisor;
            return getThis();
        }

        public T setSubstitute(ApplicationUser substitute) {
            this.substitute = substitute;
            return getThis();
        }

        public T setStatus(VacationDocumentStatus status) {
            this.status = status;
            return getThis();
        }

        public T setSelectedPeriod(SelectedPeriodModel selectedPeriod) {
            this.selectedPeriod = selectedPeriod;
            return getThis();
        }

        public T setVacationType(VacationTypeModel vacationType) {
            this.vacationType = vacationType;
            return getThis();
        }

        public T setCalculatedDays(BigDecimal calculatedDays) {
            this.calculatedDays = calculatedDays;
            return getThis();
        }

        public T setCalculatedMinutes(int calculatedMinutes) {
            this.calculatedMinutes = calculatedMinutes;
            return getThis();
        }

        /**
         * Copies every builder field into the given model, for a subclass's build to call on its
         * new instance. Optional.ofNullable turns a null substitute into Optional.empty, which
         * reverses fillBuilder's orElse(null).
         */
        void fillFields(VacationDocumentModel vacationDocumentModel) {
            vacationDocumentModel.setIssue(issue);
            vacationDocumentModel.setSummary(summary);
            vacationDocumentModel.setReporter(reporter);
            vacationDocumentModel.setAssignee(assignee);
            vacationDocumentModel.setSupervisor(supervisor);
            vacationDocumentModel.setSubstitute(Optional.ofNullable(substitute));
            vacationDocumentModel.setStatus(status);
            vacationDocumentModel.setSelectedPeriod(selectedPeriod);
            vacationDocumentModel.setVacationType(vacationType);
            vacationDocumentModel.setCalculatedDays(calculatedDays);
            vacationDocumentModel.setCalculatedMinutes(calculatedMinutes);
        }

        /**
         * Implemented by each concrete builder to create its model subtype.
         */
        public abstract VacationDocumentModel build();
    }
}
