/*
 * Holds the two rule sets parsed from the config response and gives them value equality, so two
 * parses of the same JSON compare equal and hash alike. Each RuleBean compares its three urls
 * field by field. ConfigBean compares its two rule sets with Objects.equals, so a rule set missing
 * on both sides counts as equal.
 */
package com.calvenia.datacenter.http.modules.base.base.beans;

import androidx.annotation.Keep;

import java.util.Objects;

/**
 * Data of /api/base/config: the rule file urls. Compared with equals, so an equal config is not
 * stored or announced again.
 */
@Keep
public class ConfigBean {
    private RuleBean black_rule;
    private RuleBean rule;

    public RuleBean getBlack_rule() {
        return black_rule;
    }

    public RuleBean getRule() {
        return rule;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfigBean && Objects.equals(black_rule, ((ConfigBean) o).black_rule)
                && Objects.equals(rule, ((ConfigBean) o).rule);
    }

    @Override
    public int hashCode() {
        return Objects.hash(black_rule, rule);
    }

    @Override
    public String toString() {
        // Prints nested rules through RuleBean.toString, e.g. ConfigBean{black_rule=null,
        // rule={global=a, in=b, out=c}}.
        return "ConfigBean{black_rule=" + black_rule + ", rule=" + rule + '}';
    }

    @Keep
    public static class RuleBean {
        private String global;
        private String in;
        private String out;

        public String getGlobal() {
            return global;
        }

        public String getIn() {
            return in;
        }

        public String getOut() {
            return out;
        }

        @Override
        public boolean equals(Object o) {
            // null fails instanceof, so equals(null) returns false.
            if (!(o instanceof RuleBean)) return false;
            RuleBean that = (RuleBean) o;
            return Objects.equals(global, that.global) && Objects.equals(in, that.in) && Objects.equals(out, that.out);
        }

        @Override
        public int hashCode() {
            return Objects.hash(global, in, out);
        }

        @Override
        public String toString() {
            return "{global=" + global + ", in=" + in + ", out=" + out + '}';
        }
    }
}
