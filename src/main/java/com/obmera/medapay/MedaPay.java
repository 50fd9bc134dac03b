/*
 * Keeps one MedaPayOptions for the process. init writes its fields onto that same object and
 * options() hands it out, so readers always see the latest init.
 */
package com.obmera.medapay;

/**
 * Entry point of the payment gate: the app sets its options once at start.
 */
public final class MedaPay {

    private static final MedaPayOptions OPTIONS = new MedaPayOptions();

    private MedaPay() {
    }

    /**
     * The notification provider is not among these values. It stays as set through options().
     */
    public static void init(boolean debug, double maxPaymentAmount, String endpoint, String[] headerKeys,
                            String[] headerValues, String gatewayUsername, String gatewayPassword) {
        OPTIONS.setDebug(debug);
        OPTIONS.setMedaPayMaxPaymentAmount(maxPaymentAmount);
        OPTIONS.setMedaPayEndpoint(endpoint);
        OPTIONS.setMedaPayHeaderKeys(headerKeys);
        OPTIONS.setMedaPayHeaderValues(headerValues);
        OPTIONS.setMedaPayGatewayUsername(gatewayUsername);
        OPTIONS.setMedaPayGatewayPassword(gatewayPassword);
    }

    public static MedaPayOptions options() {
        return OPTIONS;
    }
}
