/*
 * Empty class whose only member is a public no-argument constructor.
 */
package com.dallero.tankcar.core;

public class Constant {

    // 空的构造
    public Constant() {

    }
}
