package app.constants;

/**
 * The first two values are camelCase keys. The method names below keep their own capitalisation.
 */
public final class PaymentMethods {

    public static final PaymentMethods INSTANCE = new PaymentMethods();

    // payment methods
    private static final String googlePay = "googlePay";

    private static final String thirdPay = "thirdPay";

    // payment method names
    private static final String upi = "UPI";

    private static final String phonePe = "PhonePe";

    private static final String paytm = "Paytm";

    private static final String mobikwik = "Mobikwik";

    /**
     * Lowercase, unlike the other names, so equals("PayPal") returns false.
     */
    private static final String paypal = "paypal";

    private PaymentMethods() {
    }

    public final String getGooglePay() {
        return googlePay;
    }

    public final String getThirdPay() {
        return thirdPay;
    }

    public final String getUpi() {
        return upi;
    }

    public final String getPhonePe() {
        return phonePe;
    }

    public final String getPaytm() {
        return paytm;
    }

    public final String getMobikwik() {
        return mobikwik;
    }

    public final String getPaypal() {
        return paypal;
    }

}
