// Stand-in for Facebook's ShareLinkContent: a link to share, with its hashtag.
package com.facebook.share.model;

import android.net.Uri;

/**
 * URL and hashtag only; Facebook's also carries a quote and a place.
 */
public final class ShareLinkContent {
    private final Uri contentUrl;
    private final ShareHashtag hashtag;

    private ShareLinkContent(Uri contentUrl, ShareHashtag hashtag) {
        this.contentUrl = contentUrl;
        this.hashtag = hashtag;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public ShareHashtag getShareHashtag() {
        return hashtag;
    }

    public static final class Builder {
        private Uri contentUrl;
        private ShareHashtag hashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl, hashtag);
        }
    }
}
