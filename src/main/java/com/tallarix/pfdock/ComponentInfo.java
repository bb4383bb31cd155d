package com.tallarix.pfdock;

/**
 * Plain mutable holder; both fields stay null until assigned.
 */
class ComponentInfo {
    public String name; // name of component
    public String category; // category name
}
