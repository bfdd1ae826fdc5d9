/*
 * stubs/: replacement for com.futuremind's recyclerviewfastscroll, which no registry serves.
 */
package com.futuremind.recyclerviewfastscroll;

public interface SectionTitleProvider {
    String getSectionTitle(int position);
}
