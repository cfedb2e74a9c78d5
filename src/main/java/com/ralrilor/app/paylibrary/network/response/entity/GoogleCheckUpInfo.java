/*
 * Holds the one status parsed from checkUpGoogle's reply; toString prints it as
 * GoogleCheckUpInfo{status=0} for a verified purchase.
 */
package com.ralrilor.app.paylibrary.network.response.entity;

/**
 * The pay server's answer to a purchase check: status 0 means verified.
 */
public class GoogleCheckUpInfo {
    private int status;

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "GoogleCheckUpInfo{" +
                "status=" + status +
                '}';
    }
}
