/*
 * Holds one holiday in memory as an immutable value that can only be made through its nested
 * builder. The builder can start empty, copy another model, or be filled from a REST bean or a
 * stored entity. On the way it converts dates to LocalDate and resolves the holiday scheme.
 * build() moves yearly holidays to one fixed year before creating the model, so every model with a
 * yearly date follows that rule.
 */
package pl.com.tt.apdc.vacationmanager.workdays.holidays.model;

import java.time.LocalDate;

import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.db.entity.HolidayDataEntity;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.model.bean.HolidayDataBean;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidayDataService;
import pl.com.tt.apdc.vacationmanager.workdays.holidays.service.HolidaySchemeService;

public class HolidayDataModel {

    private Integer id;
    private LocalDate date;
    private Boolean yearly;
    private String description;
    private HolidaySchemeModel holidayScheme;

    private HolidayDataModel(final HolidayDataModelBuilder builder) {
        this.id = builder.id;
        this.date = builder.date;
        this.yearly = builder.yearly;
        this.description = builder.description;
        this.holidayScheme = builder.holidayScheme;
    }

    public Integer getId() {
        return id;
    }

    public LocalDate getDate() {
        return date;
    }

    public Boolean getYearly() {
        return yearly;
    }

    public String getDescription() {
        return description;
    }

    public HolidaySchemeModel getHolidayScheme() {
        return holidayScheme;
    }

    public static class HolidayDataModelBuilder {

        private Integer id;
        private LocalDate date;
        private Boolean yearly;
        private String description;
        private HolidaySchemeModel holidayScheme;

        public HolidayDataModelBuilder() {

        }

        /**
         * Copies every field, including the same HolidaySchemeModel reference. Changing one field
         * with a setter and then building gives an edited copy and leaves the source untouched.
         */
        public HolidayDataModelBuilder(HolidayDataModel model) {
            this.id = model.getId();
            this.date = model.getDate();
            this.yearly = model.getYearly();
            this.description = model.getDescription();
            this.holidayScheme = model.getHolidayScheme();
        }

        /**
         * Parses the bean's string date through getLocalDate and turns a null description into an
         * empty string. The scheme is looked up by id, and an unknown id leaves holidayScheme null
         * instead of failing here.
         */
        public HolidayDataModelBuilder(HolidayDataBean bean, HolidaySchemeService holidaySchemeService) {
            this.id = bean.getId();
            this.date = bean.getLocalDate();
            this.yearly = bean.getYearly();
            this.description = bean.getDescription();
            if (description == null) {
                description = "";
            }
            this.holidayScheme = holidaySchemeService.getById(bean.getHolidaySchemeId()).orElse(null);
        }

        /**
         * Converts the entity's java.util.Date through DateConverter and turns a null description
         * into an empty string. It builds a nested scheme model only when the entity has a scheme.
         */
        public HolidayDataModelBuilder(HolidayDataEntity holidayDataEntity) {
            this.id = holidayDataEntity.getID();
            this.date = DateConverter.toLocalDate(holidayDataEntity.getDate());
            this.yearly = holidayDataEntity.getYearly();
            this.description = holidayDataEntity.getDescription();
            if (description == null) {
                description = "";
            }
            if (holidayDataEntity.getHolidayScheme() != null) {
                this.holidayScheme = HolidaySchemeModel.builder(holidayDataEntity.getHolidayScheme())
                        .build();
            }
        }

        public HolidayDataModelBuilder setId(Integer id) {
            this.id = id;
            return this;
        }

        public HolidayDataModelBuilder setDate(LocalDate date) {
            this.date = date;
            return this;
        }

        public HolidayDataModelBuilder setYearly(Boolean yearly) {
            this.yearly = yearly;
            return this;
        }

        /**
         * Unlike the bean and entity constructors, this setter keeps a null description as given.
         */
        public HolidayDataModelBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public HolidayDataModelBuilder setHolidayScheme(HolidaySchemeModel holidayScheme) {
            this.holidayScheme = holidayScheme;
            return this;
        }

        /**
         * When yearly is true and a date is set, the year is replaced with
         * HolidayDataService.NULL_YEAR. A yearly holiday entered as 2024-12-25 is therefore kept
         * as 25 December in NULL_YEAR, whatever year was sent. LocalDate.withYear moves 29
         * February to the 28th if the target year is not a leap year. A null yearly counts as
         * false. The builder's own date field is overwritten, so a second build reuses the already
         * normalised date.
         */
        public HolidayDataModel build() {
            if (yearly != null && yearly && date != null) {
                date = date.withYear(HolidayDataService.NULL_YEAR);
            }
            return new HolidayDataModel(this);
        }
    }

}
