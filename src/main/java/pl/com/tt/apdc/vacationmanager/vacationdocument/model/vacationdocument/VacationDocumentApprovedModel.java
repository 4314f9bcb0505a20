/*
 * Approved vacation document model. It adds a database id and a user vacation instance to the base
 * document fields. getPreinitializedBuilder and Builder.build mirror each other: one copies the
 * model into a new builder, the other copies a builder into a new model. Each handles the two
 * added fields itself and passes the base fields to the parent's fillBuilder or fillFields.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;

public class VacationDocumentApprovedModel extends VacationDocumentModel {

    protected int id;
    protected UserVacationInstanceModel userVacationInstance;

    @Override
    public VacationDocumentApprovedModel.Builder getPreinitializedBuilder() {
        Builder builder = new Builder();
        builder.setId(id)
                .setUserVacationInstance(userVacationInstance);
        // The subclass fields are set first, and the parent then copies the shared document fields
        // into the same builder.
        super.fillBuilder(builder);

        return builder;
    }

    public int getId() {
        return id;
    }

    public UserVacationInstanceModel getUserVacationInstance() {
        return userVacationInstance;
    }

    /**
     * These setters are package-private, so only code in this package, such as the factory and the
     * builder, can fill the model. Other callers can only read it.
     */
    void setId(int id) {
        this.id = id;
    }

    void setUserVacationInstance(UserVacationInstanceModel userVacationInstance) {
        this.userVacationInstance = userVacationInstance;
    }

    /**
     * The builder passes its own type as the parent's type parameter, and getThis returns this
     * instance as that subtype.
     */
    public static class Builder extends VacationDocumentModel.Builder<VacationDocumentApprovedModel.Builder> {
        private int id;
        private UserVacationInstanceModel userVacationInstance;

        @Override
        protected Builder getThis() {
            return this;
        }

        public Builder setId(int id) {
            this.id = id;

            return this;
        }

        public Builder setUserVacationInstance(UserVacationInstanceModel userVacationInstance) {
            this.userVacationInstance = userVacationInstance;

            return this;
        }

        @Override
        public VacationDocumentApprovedModel build() {
            VacationDocumentApprovedModel vacationDocumentApproved = new VacationDocumentApprovedModel();
            vacationDocumentApproved.setId(id);
            vacationDocumentApproved.setUserVacationInstance(userVacationInstance);
            // The two subclass fields are set here, and fillFields supplies the base fields on the
            // new instance.
            super.fillFields(vacationDocumentApproved);

            return vacationDocumentApproved;
        }
    }
}
