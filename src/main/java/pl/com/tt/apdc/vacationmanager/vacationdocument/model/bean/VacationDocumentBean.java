/*
 * Flattens a vacation document model into an XML-bindable bean. Nested objects become ids or bean
 * wrappers, and the selected period goes through SelectedPeriodBeanFactory. The constructor fills
 * every field in one pass. The id, vacation instance and period type are set only for the approved
 * model subtype; otherwise they stay null, as they do after the no-argument constructor.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserBean;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.PeriodType;
import pl.com.tt.apdc.vacationmanager.vacationdocument.enums.VacationDocumentStatus;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentApprovedModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.vacationdocument.VacationDocumentModel;

/**
 * The propOrder below fixes the element order in the XML and must name every mapped field. If a
 * field is added or renamed without updating it, the JAXB context fails to build.
 */
@XmlRootElement(name = "VacationDocumentBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "id", "vacationInstanceId", "issueId", "issueKey", "reporter", "supervisor",
        "substitute", "status", "calculatedDays", "calculatedMinutes", "selectedPeriod", "periodType", "vacationTypeId"
})
@Data
@NoArgsConstructor
public class VacationDocumentBean {

    private Integer id;
    private Integer vacationInstanceId;
    private Long issueId;
    private String issueKey;
    private UserBean reporter;
    private UserBean supervisor;
    private UserBean substitute;
    private VacationDocumentStatus status;
    private Double calculatedDays;
    private Integer calculatedMinutes;
    private SelectedPeriodBean selectedPeriod;
    private PeriodType periodType;
    private Integer vacationTypeId;

    public VacationDocumentBean(VacationDocumentModel vacationDocumentModel) {
        // The results of getIssue() and getVacationType() are dereferenced directly, so the model
        // must have both set.
        this.issueId = vacationDocumentModel.getIssue().getId();
        this.issueKey = vacationDocumentModel.getIssue().getKey();
        this.reporter = new UserBean(vacationDocumentModel.getReporter());
        this.supervisor = new UserBean(vacationDocumentModel.getSupervisor());
        // A missing substitute becomes null rather than an empty user bean, so JAXB leaves the
        // substitute element out of the XML.
        this.substitute = vacationDocumentModel.getSubstitute().map(UserBean::new).orElse(null);
        this.status = vacationDocumentModel.getStatus();
        this.selectedPeriod = SelectedPeriodBeanFactory.createBean(vacationDocumentModel.getSelectedPeriod());
        this.vacationTypeId = vacationDocumentModel.getVacationType().getId();
        // Converts the model's numeric day count to a Double, so a value such as 2.5 keeps its
        // half day. A null count would throw here.
        this.calculatedDays = vacationDocumentModel.getCalculatedDays().doubleValue();
        this.calculatedMinutes = vacationDocumentModel.getCalculatedMinutes();

        // only approved documents carry an id, a vacation instance and a period type
        if (vacationDocumentModel instanceof VacationDocumentApprovedModel) {
            VacationDocumentApprovedModel vacationDocumentApprovedModel = (VacationDocumentApprovedModel) vacationDocumentModel;
            this.id = vacationDocumentApprovedModel.getId();
            this.vacationInstanceId = vacationDocumentApprovedModel.getUserVacationInstance().getId();
            // Uses the same getSelectedPeriod().getType() value the factory switched on above, so
            // periodType names the bean subclass that was built for selectedPeriod.
            this.periodType = vacationDocumentApprovedModel.getSelectedPeriod().getType();
        }
    }
}
