package com.mm.c.cloud.help;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer of a DNS-over-HTTPS JSON query: its answer records.
 */
public class DnsOverHttpsDo {
    @SerializedName("Answer")
    private List<Answer> answers;

    public List<Answer> getAnswers() {
        return answers;
    }

    public static class Answer {
        /** The record type: {@link org.xbill.DNS.Type#A} for an IPv4 address. */
        private int type;
        private String data;

        public int getType() {
            return type;
        }

        public String getData() {
            return data;
        }
    }
}
