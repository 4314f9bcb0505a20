/*
 * Collects error entries, each made of a type, a message and an optional field name, and JAXB
 * writes them out under the ErrorContainerInfo root element; the rest exceptions use it as their
 * response body. Every add method appends to the one shared list and returns this, so calls can be
 * chained, and the static factories start from an empty list.
 */
package pl.com.tt.apdc.vacationmanager.core.rest.bean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "ErrorContainerInfo")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"errors"})
public class ErrorContainerBean {

  // setErrors stores the caller's list itself rather than a copy, so later adds also change that
  // caller's list.
  private List<ErrorInfoBean> errors;

  public ErrorContainerBean() {
    this.errors = new ArrayList<>();
  }

  public ErrorContainerBean(Collection<ErrorInfoBean> errors) {
    // Copies the given collection, so later adds leave the caller's collection unchanged; a null
    // collection makes the ArrayList constructor throw NullPointerException.
    this.errors = new ArrayList<>(errors);
  }

  public List<ErrorInfoBean> getErrors() {
    return errors;
  }

  public void setErrors(List<ErrorInfoBean> errors) {
    this.errors = errors;
  }

  public ErrorContainerBean add(String type, String message) {
    errors.add(new ErrorInfoBean(type, message));
    return this;
  }

  public ErrorContainerBean add(String type, String message, String field) {
    errors.add(new ErrorInfoBean(type, message, field));
    return this;
  }

  // The number becomes its decimal text, so 404 is stored as the type "404"; a null Integer throws
  // NullPointerException here.
  public ErrorContainerBean add(Integer type, String message) {
    return add(type.toString(), message);
  }

  public ErrorContainerBean addAll(Collection<ErrorInfoBean> errors) {
    this.errors.addAll(errors);
    return this;
  }

  // The int is autoboxed and routed through add(Integer, String), giving a container with exactly
  // one entry and no field name.
  public static ErrorContainerBean ofError(int type, String message) {
    ErrorContainerBean errorContainerBean = new ErrorContainerBean();
    errorContainerBean.add(type, message);
    return errorContainerBean;
  }

  public static ErrorContainerBean empty() {
    return new ErrorContainerBean();
  }

  // True as soon as one entry has been added or copied in.
  public boolean containsErrors() {
    return errors.size() > 0;
  }
}
