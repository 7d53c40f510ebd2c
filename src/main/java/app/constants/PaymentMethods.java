/*
 * Holds two payment channel keys, googlePay and thirdPay, with static getters, and five payment
 * method names with INSTANCE getters.
 */
package app.constants;

public final class PaymentMethods {

    public static final PaymentMethods INSTANCE = new PaymentMethods();

    // payment methods
    public static final String googlePay = "googlePay";

    public static final String thirdPay = "thirdPay";

    // payment method names
    public static final String upi = "UPI";

    public static final String phonePe = "PhonePe";

    public static final String paytm = "Paytm";

    public static final String mobikwik = "Mobikwik";

    public static final String paypal = "paypal";

    private PaymentMethods() {
    }

    public static String getGooglePay() {
        return googlePay;
    }

    public static String getThirdPay() {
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
