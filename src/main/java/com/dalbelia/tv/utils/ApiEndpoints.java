package com.dalbelia.tv.utils;

/**
 * The content server's list endpoints. Each URL ends where the page number is appended. The base
 * URL is the system property dalbelia.baseUrl, by default the content server on this machine.
 */
public class ApiEndpoints {

    private final String baseUrl = System.getProperty("dalbelia.baseUrl", "http://localhost:8080/");

    public String getLiveTvUrl() {
        return baseUrl + "live_tv?page=";
    }

    public String getMoviesUrl() {
        return baseUrl + "movies?page=";
    }

    public String getTvSeriesUrl() {
        return baseUrl + "tv_series?page=";
    }
}
