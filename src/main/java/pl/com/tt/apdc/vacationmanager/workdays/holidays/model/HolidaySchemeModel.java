/*
 * Holds a holiday scheme's id and name in final fields. Instances come only from the
 * package-private constructor, through a Lombok builder. Each builder overload starts a fresh
 * builder and fills it from another model, a stored entity or a bean. Equality and hash code use
 * both fields, so two models with the same id but different names are not equal.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.model;

import java.beans.ConstructorProperties;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidaySchemeEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidaySchemeBean;

/**
 * Immutable view of a holiday scheme. Equality covers the id and the name.
 */
@Getter
@EqualsAndHashCode
@ToString
public class HolidaySchemeModel {

    private final Integer id;
    private final String name;

    public static HolidaySchemeModelBuilder builder() {
        return new HolidaySchemeModelBuilder();
    }

    /**
     * Copies the model, id included, into a new builder.
     */
    public static HolidaySchemeModelBuilder builder(HolidaySchemeModel model) {
        // Reads the other model's fields directly, so a null model throws NullPointerException.
        return new HolidaySchemeModelBuilder()
                .id(model.id)
                .name(model.name);
    }

    /**
     * The id is the ID ActiveObjects generated for the stored row.
     */
    public static HolidaySchemeModelBuilder builder(HolidaySchemeEntity entity) {
        return new HolidaySchemeModelBuilder()
                .id(entity.getID())
                .name(entity.getName());
    }

    public static HolidaySchemeModelBuilder builder(HolidaySchemeBean bean) {
        return new HolidaySchemeModelBuilder()
                .id(bean.getId())
                .name(bean.getName());
    }

    @Builder
    @ConstructorProperties({"id", "name"})
    HolidaySchemeModel(Integer id,
                       String name) {
        this.id = id;
        this.name = name;
    }

}
