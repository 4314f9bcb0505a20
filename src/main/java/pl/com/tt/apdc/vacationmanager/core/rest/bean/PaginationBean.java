/*
 * Carries the page number, the page size and the total item count for a paged REST response, built
 * either from a result chunk or from a raw count, plus the requested paging model. Lombok
 * generates the accessors, equality, toString and the no-arg and all-args constructors, and JAXB
 * reads the fields directly.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import pl.com.tt.apdc.vacationmanager.core.db.query.filter.model.PaginationModel;
import pl.com.tt.apdc.vacationmanager.core.db.query.model.ResultsChunk;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
@EqualsAndHashCode
@XmlRootElement(name = "PaginationBean")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class PaginationBean {

  private int page;
  private int itemsPerPage;
  private long allItemsCount;

  /**
   * Passes on the chunk's all-rows count, not the number of rows in this chunk.
   */
  public PaginationBean(ResultsChunk<?> chunk, PaginationModel paginationModel) {
    this(chunk.getAllRowsCount(), paginationModel);
  }

  public PaginationBean(long allItemsCount, PaginationModel paginationModel) {
    // With a null model, page and itemsPerPage keep their default 0, so a count of 42 with no
    // model gives page 0, itemsPerPage 0, allItemsCount 42.
    if (paginationModel != null) {
      this.page = paginationModel.getPage();
      this.itemsPerPage = paginationModel.getItemsPerPage();
    }
    this.allItemsCount = allItemsCount;
  }
}
