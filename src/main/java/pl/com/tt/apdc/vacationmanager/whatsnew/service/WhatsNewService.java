/*
 * Builds the "what's new" view model from i18n message keys alone, with no other data source.
 * generateWhatsNewBean reads a semicolon-separated version list and keeps only versions that have
 * a header key. For each kept version it collects a header plus indexed bullet points, and each
 * bullet point may carry optional links. Every key comes from the getI18nKey helpers using the
 * same prefix, so the property files must follow that naming pattern exactly. The only state is
 * the injected I18nHelper and two fields fixed in the constructor.
 */
package pl.com.tt.apdc.vacationmanager.whatsnew.service;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import pl.com.tt.apdc.vacationmanager.whatsnew.enums.WhatsNewKeyWord;
import pl.com.tt.apdc.vacationmanager.whatsnew.model.bean.VersionInfoBean;
import pl.com.tt.apdc.vacationmanager.whatsnew.model.bean.VersionInfoBulletPointsBean;
import pl.com.tt.apdc.vacationmanager.whatsnew.model.bean.WhatsNewBean;

import static pl.com.tt.apdc.vacationmanager.whatsnew.enums.WhatsNewKeyWord.DESCRIPTION;
import static pl.com.tt.apdc.vacationmanager.whatsnew.enums.WhatsNewKeyWord.DOCUMENTATION_LINK;
import static pl.com.tt.apdc.vacationmanager.whatsnew.enums.WhatsNewKeyWord.HEADER;
import static pl.com.tt.apdc.vacationmanager.whatsnew.enums.WhatsNewKeyWord.LINK;
import static pl.com.tt.apdc.vacationmanager.whatsnew.enums.WhatsNewKeyWord.LINK_LABEL;
import static pl.com.tt.apdc.vacationmanager.whatsnew.enums.WhatsNewKeyWord.SUPPORT_LINK;
import static pl.com.tt.apdc.vacationmanager.whatsnew.enums.WhatsNewKeyWord.TITLE;
import static pl.com.tt.apdc.vacationmanager.whatsnew.enums.WhatsNewKeyWord.VERSIONS;

@Named
public class WhatsNewService {
    /**
     * Common prefix of every key this service reads; the helpers join it to the version and
     * keyword with dots.
     */
    private final String ADDON_PROPERTY_KEY = "vacationmanager.whats.new";
    private final I18nHelper i18nHelper;
    private final String addonPropertyKey;
    /**
     * Passed to the bean as expandedVersions and fixed at 1 in the constructor.
     */
    private final int defaultExpandedItems;

    @Inject
    public WhatsNewService(@ComponentImport I18nHelper i18nHelper) {
        this.i18nHelper = i18nHelper;
        this.addonPropertyKey = ADDON_PROPERTY_KEY;
        this.defaultExpandedItems = 1;
    }


    /**
     * Runs three steps in order: look up the list key, parse it, then assemble each version. The
     * bean keeps versions in the order they appear in the list string.
     */
    public WhatsNewBean generateWhatsNewBean() {
        String versions = i18nHelper.getUnescapedText(getI18nKey(VERSIONS));
        List<String> versionList = createTableOfVersionFromString(versions);
        return createBeanWithData(versionList);
    }

    /**
     * Splits on semicolons and trims, so "1.0; 1.1" yields "1.0" and "1.1". A version whose header
     * key is undefined is dropped here, so a listed version with no header never reaches the bean.
     */
    private List<String> createTableOfVersionFromString(String versions) {
        return Arrays.stream(versions.split(";"))
                .map(String::trim)
                .filter(version -> isKeyContainingValue(getI18nKey(version, HEADER)))
                .collect(Collectors.toList());
    }

    private WhatsNewBean createBeanWithData(List<String> versionList) {
        List<VersionInfoBean> versionBeans = versionList.stream()
                .map(this::getVersionContentFromI18n)
                .collect(Collectors.toList());

        return WhatsNewBean.builder()
                .versions(versionList)
                .expandedVersions(defaultExpandedItems)
                .versionsInfo(versionBeans)
                .build();
    }


    /**
     * The header is read unescaped but not trimmed, unlike bullet titles and descriptions.
     */
    private VersionInfoBean getVersionContentFromI18n(String version) {
        return VersionInfoBean.builder()
                .version(version)
                .header(i18nHelper.getUnescapedText(getI18nKey(version, HEADER)))
                .content(getBulletPointsForVersion(version))
                .build();
    }

    private List<VersionInfoBulletPointsBean> getBulletPointsForVersion(String version) {
        List<VersionInfoBulletPointsBean> bulletPoints = new ArrayList<>();
        // Indexed bullet points are read until a title or description key is missing
        int contentCounter = 0;
        // Entries after a gap are never read: with [0], [1] and [3] defined, only two bullet
        // points come back. A version with no [0] title and description pair gets an empty list,
        // not null.
        while (isRequiredKeysContainDataInI18n(version, contentCounter)) {
            VersionInfoBulletPointsBean contentBean = getContentBeanForVersion(version, contentCounter);
            bulletPoints.add(contentBean);
            contentCounter++;
        }
        return bulletPoints;
    }

    private boolean isRequiredKeysContainDataInI18n(String version, int index) {
        String versionTitleKey = getI18nKeyWithIndex(version, TITLE, index);
        String versionDescriptionKey = getI18nKeyWithIndex(version, DESCRIPTION, index);
        return isKeysContainDataInI18n(versionTitleKey, versionDescriptionKey);
    }

    /**
     * True only when every given key is defined; callers here always pass the title and
     * description keys together.
     */
    private boolean isKeysContainDataInI18n(String... keys) {
        return Arrays.stream(keys)
                .allMatch(this::isKeyContainingValue);
    }


    private VersionInfoBulletPointsBean getContentBeanForVersion(String version, int contentCounter) {
        String versionTitleKey = getI18nKeyWithIndex(version, TITLE, contentCounter);
        String versionDescriptionKey = getI18nKeyWithIndex(version, DESCRIPTION, contentCounter);
        VersionInfoBulletPointsBean contentBean = VersionInfoBulletPointsBean.builder()
                .title(i18nHelper.getUnescapedText(versionTitleKey).trim())
                .description(i18nHelper.getUnescapedText(versionDescriptionKey).trim())
                .build();
        // Title and description are trimmed, and then the optional fields are set on this same
        // bean instance.
        return addOptionalFields(version, contentCounter, contentBean);
    }


    private VersionInfoBulletPointsBean
    addOptionalFields(String version, int contentCounter, VersionInfoBulletPointsBean versionInfoBulletPointsBean) {
        String documentationLinkKey = getI18nKeyWithIndex(version, DOCUMENTATION_LINK, contentCounter);
        String supportLinkKey = getI18nKeyWithIndex(version, SUPPORT_LINK, contentCounter);
        String linkKey = getI18nKeyWithIndex(version, LINK, contentCounter);
        String linkLabelKey = getI18nKeyWithIndex(version, LINK_LABEL, contentCounter);

        // The documentation and support links are independent of each other, and each is trimmed
        // when present.
        if (isKeyContainingValue(documentationLinkKey)) {
            versionInfoBulletPointsBean.setDocumentationLink(i18nHelper.getUnescapedText(documentationLinkKey).trim());
        }
        if (isKeyContainingValue(supportLinkKey)) {
            versionInfoBulletPointsBean.setSupportLink(i18nHelper.getUnescapedText(supportLinkKey).trim());
        }
        // The generic link is set only when both URL and label are defined, so a label never
        // appears without its target. These two values are not trimmed.
        if (isKeyContainingValue(linkKey) && isKeyContainingValue(linkLabelKey)) {
            versionInfoBulletPointsBean.setLink(i18nHelper.getUnescapedText(linkKey));
            versionInfoBulletPointsBean.setLinkLabel(i18nHelper.getUnescapedText(linkLabelKey));
        }
        return versionInfoBulletPointsBean;
    }

    /**
     * Checks only that the key is defined, not that its text is non-blank.
     */
    private boolean isKeyContainingValue(String key) {
        return i18nHelper.isKeyDefined(key);
    }


    private String getI18nKey(WhatsNewKeyWord keyWord) {
        return addonPropertyKey + "." + keyWord.getNameInI18n();
    }

    private String getI18nKey(String version, WhatsNewKeyWord keyWord) {
        return addonPropertyKey + "." + version + "." + keyWord.getNameInI18n();
    }

    /**
     * The index goes in brackets after the keyword name. For version "1.1" and index 2 this gives
     * "vacationmanager.whats.new.1.1." plus the keyword name plus "[2]".
     */
    private String getI18nKeyWithIndex(String version, WhatsNewKeyWord keyWord, int index) {
        return addonPropertyKey + "." + version + "." + keyWord.getNameInI18n() + "[" + index + "]";
    }


}
