// Stand-in for the Realm database library, whose native library cannot load on this JVM.
package io.realm;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

/**
 * Conditions on fields read by reflection. Conditions are ANDed; or() starts another alternative
 * of the innermost group (beginGroup/endGroup).
 */
public class RealmQuery<E extends RealmObject> {
   private final List<E> mSource;
   /** Open groups, innermost first; a group is a list of alternatives, each a list of conditions. */
   private final Deque<List<List<Predicate<Object>>>> mGroups = new ArrayDeque<>();
   private Comparator<Object> mOrder;

   RealmQuery(List<E> source) {
      mSource = source;
      beginGroup();
   }

   public RealmQuery<E> equalTo(String fieldName, Integer value) {
      return test(fieldName, value, c -> c == 0);
   }

   public RealmQuery<E> equalTo(String fieldName, Boolean value) {
      return test(fieldName, value, c -> c == 0);
   }

   public RealmQuery<E> equalTo(String fieldName, Date value) {
      return test(fieldName, value, c -> c == 0);
   }

   public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
      return test(fieldName, value, c -> c >= 0);
   }

   public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
      return test(fieldName, value, c -> c <= 0);
   }

   public RealmQuery<E> beginGroup() {
      List<List<Predicate<Object>>> group = new ArrayList<>();
      group.add(new ArrayList<>());
      mGroups.push(group);
      return this;
   }

   public RealmQuery<E> or() {
      mGroups.peek().add(new ArrayList<>());
      return this;
   }

   public RealmQuery<E> endGroup() {
      List<List<Predicate<Object>>> group = mGroups.pop();
      return add(row -> matches(group, row));
   }

   public RealmQuery<E> sort(String fieldName) {
      return sort(fieldName, Sort.ASCENDING);
   }

   public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
      Comparator<Object> order = Comparator.comparing(row -> RealmStore.value(row, fieldName),
            Comparator.nullsFirst(RealmQuery::compare));
      mOrder = sortOrder == Sort.ASCENDING ? order : order.reversed();
      return this;
   }

   /** The first match in sort order, or null. */
   public E findFirst() {
      List<E> rows = find();
      return rows.isEmpty() ? null : rows.get(0);
   }

   public RealmResults<E> findAll() {
      return new RealmResults<>(find());
   }

   public long count() {
      return find().size();
   }

   /** The largest value of a number field among the matches, or null when nothing matches. */
   public Number max(String fieldName) {
      Number max = null;
      for (E row : find()) {
         Number value = (Number) RealmStore.value(row, fieldName);
         if (value != null && (max == null || compare(value, max) > 0)) {
            max = value;
         }
      }
      return max;
   }

   /** Adds the condition "field compared with value passes result"; a null field never matches. */
   RealmQuery<E> test(String fieldName, Object value, IntPredicate result) {
      return add(row -> {
         Object fieldValue = RealmStore.value(row, fieldName);
         return fieldValue != null && result.test(compare(fieldValue, value));
      });
   }

   private RealmQuery<E> add(Predicate<Object> condition) {
      List<List<Predicate<Object>>> group = mGroups.peek();
      group.get(group.size() - 1).add(condition);
      return this;
   }

   private static boolean matches(List<List<Predicate<Object>>> group, Object row) {
      return group.stream().anyMatch(conditions -> conditions.stream().allMatch(c -> c.test(row)));
   }

   private List<E> find() {
      List<E> rows = new ArrayList<>();
      for (E row : mSource) {
         if (matches(mGroups.peekLast(), row)) {
            rows.add(row);
         }
      }
      if (mOrder != null) {
         rows.sort(mOrder);
      }
      return rows;
   }

   /** Numbers by value whatever their type, dates by time, the rest by their natural order. */
   @SuppressWarnings("unchecked")
   private static int compare(Object a, Object b) {
      a = a instanceof Date ? (Object) ((Date) a).getTime() : a;
      b = b instanceof Date ? (Object) ((Date) b).getTime() : b;
      if (a instanceof Number && b instanceof Number) {
         return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
      }
      return ((Comparable<Object>) a).compareTo(b);
   }
}
