// Stand-in for Jira's AvatarService: the absolute URL of a user's avatar, under the base URL of the
// application properties. Written from the plug-in's calls.
package com.atlassian.jira.avatar;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.user.ApplicationUser;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import javax.inject.Named;

@Named
public class AvatarService {

    private final ApplicationProperties applicationProperties;

    public AvatarService(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    /**
     * The URL is the same whoever asks (remoteUser); a null avatarUser gets the anonymous avatar.
     */
    public URI getAvatarAbsoluteURL(ApplicationUser remoteUser, ApplicationUser avatarUser, Avatar.Size size) {
        String baseUrl = applicationProperties.getDefaultBackedString(ApplicationProperties.BASE_URL);
        StringBuilder url = new StringBuilder(baseUrl).append("/secure/useravatar?size=").append(size.getParam());
        if (avatarUser != null) {
            url.append("&ownerId=").append(encode(avatarUser.getName()));
        }
        return URI.create(url.toString());
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
