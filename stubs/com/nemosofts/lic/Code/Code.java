// Stand-in for the licence library com.nemosofts.lic: a licence entry (its key).
package com.nemosofts.lic.Code;

public class Code {
    private final String apiKey;

    public Code(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }
}
