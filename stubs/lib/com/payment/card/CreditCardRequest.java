// Stand-in for com.payment.card.CreditCardRequest, a card-payment library that no registry serves. Plain
// stand-in: the card details the card screen collects, built with a builder; the app serialises it with Gson
// and the checkout reads it back as the Buy SDK card, so the field names are the JSON keys.
package com.payment.card;

public final class CreditCardRequest {

    private final String firstName;
    private final String lastName;
    private final String cardNumber;
    private final String month;
    private final String year;
    private final String cvv;

    private CreditCardRequest(Builder builder) {
        firstName = builder.firstName;
        lastName = builder.lastName;
        cardNumber = builder.cardNumber;
        month = builder.month;
        year = builder.year;
        cvv = builder.cvv;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private String firstName, lastName, cardNumber, month, year, cvv;

        public Builder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder cardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
            return this;
        }

        public Builder month(String month) {
            this.month = month;
            return this;
        }

        public Builder year(String year) {
            this.year = year;
            return this;
        }

        public Builder cvv(String cvv) {
            this.cvv = cvv;
            return this;
        }

        public CreditCardRequest build() {
            return new CreditCardRequest(this);
        }
    }
}
