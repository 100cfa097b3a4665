// Stand-in for Firebase's FirebaseOptions (firebase-common): the settings an app is initialised with.
package com.google.firebase;

public final class FirebaseOptions {
    /**
     * Only the sender id has a getter here; Firebase's class also offers getApplicationId,
     * getApiKey and getProjectId.
     */
    private final String applicationId;
    private final String apiKey;
    private final String gcmSenderId;
    private final String projectId;

    private FirebaseOptions(Builder builder) {
        applicationId = builder.applicationId;
        apiKey = builder.apiKey;
        gcmSenderId = builder.gcmSenderId;
        projectId = builder.projectId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public static final class Builder {
        private String applicationId;
        private String apiKey;
        private String gcmSenderId;
        private String projectId;

        public Builder setApplicationId(String applicationId) { this.applicationId = applicationId; return this; }

        public Builder setApiKey(String apiKey) { this.apiKey = apiKey; return this; }

        public Builder setGcmSenderId(String gcmSenderId) { this.gcmSenderId = gcmSenderId; return this; }

        public Builder setProjectId(String projectId) { this.projectId = projectId; return this; }

        /** An app cannot be set up without its application id and API key. */
        public FirebaseOptions build() {
            if (applicationId == null || applicationId.trim().isEmpty()) {
                throw new IllegalStateException("ApplicationId must be set.");
            }
            if (apiKey == null || apiKey.trim().isEmpty()) {
                throw new IllegalStateException("ApiKey must be set.");
            }
            return new FirebaseOptions(this);
        }
    }
}
