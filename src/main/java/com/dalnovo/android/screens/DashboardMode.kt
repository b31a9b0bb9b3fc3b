/*
 * Names the two dashboard modes, each with its display label.
 */
package com.dalnovo.android.screens

enum class DashboardMode(val label: String) {
    SALES("Vendas"),
    PURCHASES("Compras"),
}
