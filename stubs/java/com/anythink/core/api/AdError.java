// Stand-in for AnyThink's ad error.
package com.anythink.core.api;

public class AdError {
    private final String code;

    public AdError(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
