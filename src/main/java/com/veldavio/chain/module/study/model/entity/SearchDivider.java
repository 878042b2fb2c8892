/*
 * A List of Search that holds nothing. Every method ignores its arguments and returns a constant
 * or does nothing, so adds, inserts, sets, removals and clear leave the object unchanged, and
 * queries give the same fixed results however it was used before.
 */
package com.veldavio.chain.module.study.model.entity;

import android.support.annotation.NonNull;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SearchDivider implements List<Search> {
    @Override
    public int size() {
        // Fixed at 0, even after add or addAll calls, since no element is ever stored.
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean contains(Object o) {
        return false;
    }

    @NonNull
    @Override
    public Iterator<Search> iterator() {
        return null;
    }

    @NonNull
    @Override
    public Object[] toArray() {
        // This is the only array method that returns a real value: a new empty Object array on
        // each call.
        return new Object[0];
    }

    @NonNull
    @Override
    public <T> T[] toArray(@NonNull T[] array) {
        return null;
    }

    @Override
    public boolean add(Search search) {
        // Returns false and keeps nothing, so size() stays 0 after any add.
        return false;
    }

    @Override
    public boolean remove(Object o) {
        return false;
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> c) {
        return false;
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends Search> c) {
        return false;
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends Search> c) {
        return false;
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> c) {
        return false;
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> c) {
        return false;
    }

    @Override
    public void clear() {

    }

    @Override
    public Search get(int index) {
        return null;
    }

    @Override
    public Search set(int index, Search element) {
        return null;
    }

    @Override
    public void add(int index, Search element) {

    }

    @Override
    public Search remove(int index) {
        return null;
    }

    @Override
    public int indexOf(Object o) {
        // Reports 0 for any argument, including objects that were never added; use contains, which
        // always returns false, to check membership.
        return 0;
    }

    @Override
    public int lastIndexOf(Object o) {
        return 0;
    }

    @NonNull
    @Override
    public ListIterator<Search> listIterator() {
        return null;
    }

    @NonNull
    @Override
    public ListIterator<Search> listIterator(int index) {
        return null;
    }

    @NonNull
    @Override
    public List<Search> subList(int fromIndex, int toIndex) {
        return null;
    }
}
