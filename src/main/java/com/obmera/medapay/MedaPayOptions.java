/*
 * A plain mutable holder. Every field starts at its Java default (false, 0.0 or null) and changes
 * only through its setter, with no checks on any value and no synchronization. MedaPay.init fills
 * every field except the notification provider.
 */
package com.obmera.medapay;

import com.obmera.medabase.util.worker.ClientTriggeredNotificationProvider;

/**
 * The payment gate's settings, given by {@link MedaPay#init}.
 */
public class MedaPayOptions {

    private boolean debug;
    private double medaPayMaxPaymentAmount;
    private String medaPayEndpoint;
    /**
     * Setters keep the caller's arrays and getters return those same arrays, so editing an element
     * later edits these options too.
     */
    private String[] medaPayHeaderKeys;
    private String[] medaPayHeaderValues;
    private String medaPayGatewayUsername;
    private String medaPayGatewayPassword;
    /**
     * Null until setClientTriggeredNotificationProvider is called, since MedaPay.init never sets
     * it. Readers must allow for null.
     */
    private ClientTriggeredNotificationProvider clientTriggeredNotificationProvider;

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public double getMedaPayMaxPaymentAmount() {
        return medaPayMaxPaymentAmount;
    }

    public void setMedaPayMaxPaymentAmount(double medaPayMaxPaymentAmount) {
        this.medaPayMaxPaymentAmount = medaPayMaxPaymentAmount;
    }

    public String getMedaPayEndpoint() {
        return medaPayEndpoint;
    }

    public void setMedaPayEndpoint(String medaPayEndpoint) {
        this.medaPayEndpoint = medaPayEndpoint;
    }

    public String[] getMedaPayHeaderKeys() {
        return medaPayHeaderKeys;
    }

    public void setMedaPayHeaderKeys(String[] medaPayHeaderKeys) {
        this.medaPayHeaderKeys = medaPayHeaderKeys;
    }

    public String[] getMedaPayHeaderValues() {
        return medaPayHeaderValues;
    }

    public void setMedaPayHeaderValues(String[] medaPayHeaderValues) {
        this.medaPayHeaderValues = medaPayHeaderValues;
    }

    public String getMedaPayGatewayUsername() {
        return medaPayGatewayUsername;
    }

    public void setMedaPayGatewayUsername(String medaPayGatewayUsername) {
        this.medaPayGatewayUsername = medaPayGatewayUsername;
    }

    public String getMedaPayGatewayPassword() {
        return medaPayGatewayPassword;
    }

    public void setMedaPayGatewayPassword(String medaPayGatewayPassword) {
        this.medaPayGatewayPassword = medaPayGatewayPassword;
    }

    public ClientTriggeredNotificationProvider getClientTriggeredNotificationProvider() {
        return clientTriggeredNotificationProvider;
    }

    /**
     * Replaces any earlier provider, and a later MedaPay.init leaves this one in place.
     */
    public void setClientTriggeredNotificationProvider(ClientTriggeredNotificationProvider provider) {
        this.clientTriggeredNotificationProvider = provider;
    }
}
