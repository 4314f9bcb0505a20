/*
 * Draft vacation document model with no fields beyond the base ones. Its builder and
 * getPreinitializedBuilder only move the base fields, through the parent's fillFields and
 * fillBuilder.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument;

public class VacationDocumentDraftModel extends VacationDocumentModel {

    @Override
    public VacationDocumentDraftModel.Builder getPreinitializedBuilder() {
        Builder builder = new Builder();
        super.fillBuilder(builder);

        return builder;
    }

    public static class Builder extends VacationDocumentModel.Builder<VacationDocumentDraftModel.Builder> {
        @Override
        protected Builder getThis() {
            return this;
        }

        @Override
        public VacationDocumentDraftModel build() {
            // A draft has no fields of its own, so build only creates the instance and lets the
            // parent fill it.
            VacationDocumentDraftModel vacationDocumentDraft = new VacationDocumentDraftModel();
            super.fillFields(vacationDocumentDraft);

            return vacationDocumentDraft;
        }
    }
}
