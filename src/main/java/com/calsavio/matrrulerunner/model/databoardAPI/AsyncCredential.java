/*
 * Bundles the certificate, private key and device record returned when this device registers.
 */
package com.calsavio.matrrulerunner.model.databoardAPI;

public class AsyncCredential {
    public String certificate;
    public String privateKey;
    public DeviceData myDevice;
}
