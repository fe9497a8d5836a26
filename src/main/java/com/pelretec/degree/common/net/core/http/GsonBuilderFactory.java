package com.pelretec.degree.common.net.core.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Builds the Gson that turns the "data" part of server answers into model objects.
 */
public class GsonBuilderFactory {

    public static Gson createBuilder() {
        return new GsonBuilder().create();
    }
}
