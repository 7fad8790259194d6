/*
 * Builds a SQL selection string with "?" placeholders and a matching argument array. The builder
 * collects clauses, and build() turns each one into a QueryParts, wraps it in parentheses and
 * joins them all with AND. Arguments are concatenated in clause order, so each "?" lines up with
 * its value. A disjunctive clause ORs one comparison per value, while a prefix clause writes its
 * value into the text as a LIKE pattern and adds no argument.
 */
package com.amazon.zico.util;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Builds a where clause and where args from a series of sub clauses, ANDed together.
 */
public class QueryParts {
    private static final Logger LOG = LogUtil.getLogger(QueryParts.class);

    public enum Operator {
        EQUALS("="),
        NOT_EQUALS("<>"),
        LESSTHAN_EQUALS("<="),
        GREATERTHAN_EQUALS(">=");

        public final String sql;

        Operator(String sql) {
            this.sql = sql;
        }
    }

    private static interface Clause {
        QueryParts build();
    }

    /**
     * Field extractors used with Lists.transform, which returns views that call them as the list
     * is read.
     */
    private static Function<QueryParts, String> GET_WHERE_CLAUSE = new Function<QueryParts, String>() {
        @Override public String apply(QueryParts part) {
            return part.whereClause;
        }
    };

    private static Function<QueryParts, List<String>> GET_WHERE_ARGS = new Function<QueryParts, List<String>>() {
        @Override public List<String> apply(QueryParts part) {
            // Only applied to parts built by OperatorClause, whose argument array always holds
            // exactly one value.
            return Arrays.asList(part.whereArgs);
        }
    };

    public static class QueryPartsBuilder {
        private List<Clause> clauses = new LinkedList<Clause>();

        public QueryPartsBuilder addDisjunctiveClause(String column, Operator op, String[] whereArgs) {
            // A null or empty value array adds no clause, so the query is not restricted on that
            // column.
            if (whereArgs != null && whereArgs.length > 0) {
                DisjunctiveClause clause = new DisjunctiveClause(column, op, whereArgs);
                clauses.add(clause);
            }

            return this;
        }

        /**
         * Unlike the three-argument form, this throws on empty values. The second comparison joins
         * the same OR group only when whereArg2 is non-null; for example, ("type", EQUALS,
         * {"a","b"}, "size", GREATERTHAN_EQUALS, "5") gives "type = ? OR type = ? OR size >= ?"
         * with args [a, b, 5].
         */
        public QueryPartsBuilder addDisjunctiveClause(String column1, Operator op1, String[] whereArgs1, String column2, Operator op2, String whereArg2) {
            if (whereArgs1 == null || whereArgs1.length == 0) {
                throw new IllegalArgumentException("whereArgs1 cannot be null or empty");
            }

            DisjunctiveClause clause = new DisjunctiveClause(column1, op1, whereArgs1);
            if (whereArg2 != null) {
                clause.append(column2, op2, whereArg2);
            }

            clauses.add(clause);

            return this;
        }

        public QueryPartsBuilder addPrefixClause(String column, String whereArg) {
            if (whereArg != null) {
                Clause clause = new PrefixClause(column, whereArg);
                clauses.add(clause);
            }

            return this;
        }

        /**
         * With no clauses, the result is an empty whereClause and an empty argument array.
         */
        public QueryParts build() {
            List<String> whereClauses = new LinkedList<String>();
            List<String> whereArgs = new LinkedList<String>();

            for (Clause clause: clauses) {
                QueryParts parts = clause.build();
                // The parentheses stop an OR group from binding with a neighbouring AND, as in "(a
                // = ? OR a = ?) AND (b LIKE 'x%')".
                whereClauses.add("("+parts.whereClause+")");
                // Prefix clauses carry null arguments, so they contribute text only.
                if (parts.whereArgs != null) {
                    whereArgs.addAll(Arrays.asList(parts.whereArgs));
                }
            }

            Joiner joiner = Joiner.on(" AND ");
            String whereClause = joiner.join(whereClauses);

            return new QueryParts(whereClause, whereArgs);
        }
    }

    private static class DisjunctiveClause implements Clause {
        private final List<QueryParts> parts = new LinkedList<QueryParts>();

        public DisjunctiveClause(String column, Operator op, String[] whereArgs) {
            // Adds one comparison per value, all on the same column with the same operator.
            for (int i = 0; i < whereArgs.length; i++) {
                append(column, op, whereArgs[i]);
            }
        }

        public void append(String column, Operator op, String whereArg) {
            OperatorClause clause = new OperatorClause(column, op, whereArg);
            QueryParts part = clause.build();
            parts.add(part);
        }

        @Override
        public QueryParts build() {
            // The builder never leaves a clause empty, because both add methods require at least
            // one value.
            if (parts.isEmpty()) {
                throw new IllegalStateException("DisjunctiveClause must have at least 1 part");
            }

            List<String> whereClauses = Lists.transform(parts, GET_WHERE_CLAUSE);
            Joiner joiner = Joiner.on(" OR ");
            String whereClause = joiner.join(whereClauses);

            List<List<String>> whereArgsList = Lists.transform(parts, GET_WHERE_ARGS);
            List<String> whereArgs = Lists.newLinkedList(Iterables.concat(whereArgsList));

            return new QueryParts(whereClause, whereArgs);
        }
    }

    private static class OperatorClause implements Clause {
        private final String column;
        private final Operator op;
        private final String whereArg;

        public OperatorClause(String column, Operator op, String whereArg) {
            this.column = column;
            this.op = op;
            this.whereArg = whereArg;
        }

        @Override
        public QueryParts build() {
            // For example, column "name" with EQUALS gives "name = ?" with the single argument
            // whereArg.
            String whereClause = String.format("%s %s ?", column, op.sql);
            String[] whereArgs = new String[]{
                    whereArg,
            };
            return new QueryParts(whereClause, whereArgs);
        }
    }

    private static class PrefixClause implements Clause {
        private final String column;
        private final String whereArg;

        public PrefixClause(String column, String whereArg) {
            this.column = column;
            this.whereArg = whereArg;
        }

        /**
         * The value becomes part of the SQL text rather than an argument: for example, column
         * "title" with "O'B" gives title LIKE 'O''B%'.
         */
        @Override
        public QueryParts build() {
            // Single quotes are doubled so the value stays inside the SQL string literal
            return new QueryParts(column + " LIKE \'" + whereArg.replace("\'", "\'\'") + "%\'");
        }
    }

    public final String whereClause;
    /**
     * Null for parts built from a where clause alone, such as those from PrefixClause.
     */
    public final String[] whereArgs;

    private QueryParts(String whereClause) {
        this.whereClause = whereClause;
        this.whereArgs = null;
    }

    private QueryParts(String whereClause, String[] whereArgs) {
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
    }

    private QueryParts(String whereClause, List<String> whereArgs) {
        // Copies the list into an array sized to its contents.
        this(whereClause, whereArgs.toArray(new String[0]));
    }

    @Override
    public String toString() {
        return String.format("whereClause=\"%s\", whereArgs=%s", whereClause, Arrays.toString(whereArgs));
    }

    public static QueryPartsBuilder builder() {
        return new QueryPartsBuilder();
    }
}
