// Stand-in for the SumUp merchant SDK (not served): a checkout request and its builder.
package com.sumup.merchant.reader.api;

import java.math.BigDecimal;

public final class SumUpPayment {
    public enum Currency { BGN, BRL, CHF, CLP, CZK, DKK, EUR, GBP, HUF, NOK, PLN, RON, SEK, USD }

    final BigDecimal total;
    final Currency currency;
    final String title;
    final String foreignTransactionId;

    private SumUpPayment(Builder b) {
        total = b.total;
        currency = b.currency;
        title = b.title;
        foreignTransactionId = b.foreignTransactionId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private BigDecimal total;
        private Currency currency;
        private String title;
        private String foreignTransactionId;

        public Builder total(BigDecimal total) { this.total = total; return this; }

        public Builder currency(Currency currency) { this.currency = currency; return this; }

        public Builder title(String title) { this.title = title; return this; }

        public Builder foreignTransactionId(String id) { this.foreignTransactionId = id; return this; }

        public SumUpPayment build() {
            if (total == null || currency == null) throw new IllegalArgumentException("total and currency are required");
            return new SumUpPayment(this);
        }
    }
}
