package pl.com.tt.apdc.vacationmanager.configuration.model.bean;

import com.atlassian.jira.project.Project;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The configured Jira project as part of the general configuration. Both constructors accept null
 * and then leave every field null, since the configuration may have no project (or one that was
 * deleted).
 */
@Data
@NoArgsConstructor
@XmlRootElement(name = ProjectBean.BEAN_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        ProjectBean.FIELD_ID,
        ProjectBean.FIELD_KEY,
        ProjectBean.FIELD_NAME
})
public class ProjectBean {

    // The FIELD_ constants must equal the field names, because propOrder lists them.
    public static final String BEAN_NAME = "Project";
    public static final String FIELD_ID = "id";
    public static final String FIELD_KEY = "key";
    public static final String FIELD_NAME = "name";

    private Long id;
    private String key;
    private String name;

    public ProjectBean(Project project) {
        if (project != null) {
            this.id = project.getId();
            this.key = project.getKey();
            this.name = project.getName();
        }
    }

    public ProjectBean(ProjectBean bean) {
        if (bean != null) {
            this.id = bean.getId();
            this.key = bean.getKey();
            this.name = bean.getName();
        }
    }
}
