/*
 * Lists the keywords of the what's-new content, each paired with a lowercase string that Lombok
 * exposes through a generated getter.
 */
package pl.com.tt.apdc.vacationmanager.whatsnew.enums;

import lombok.Getter;

public enum WhatsNewKeyWord {
    TITLE("title"),
    HEADER("header"),
    VERSIONS("versions"),
    DESCRIPTION("description"),
    VERSIONS_EXPANDED("versions.expanded"),
    DOCUMENTATION_LINK("documentation.link"),
    SUPPORT_LINK("support.link"),
    LINK("link"),
    LINK_LABEL("link.label");

    /**
     * Lombok generates getNameInI18n(); some strings are dotted extensions of others, e.g. LINK
     * "link" and LINK_LABEL "link.label".
     */
    @Getter
    private String nameInI18n;

    WhatsNewKeyWord(String nameInI18n) {
        this.nameInI18n = nameInI18n;
    }
}
