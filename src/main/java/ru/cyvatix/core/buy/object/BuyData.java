package ru.cyvatix.core.buy.object;

/**
 * Gson model of the order-URL answer: where and how to open the booking, or an error text.
 */
public class BuyData {

    /**
     * Gson fills these; each stays null when its key is absent.
     */
    private String url;
    private String method;
    private String error;

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getError() {
        return error;
    }
}
