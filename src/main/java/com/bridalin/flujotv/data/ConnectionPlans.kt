/*
 * Fixed list of six one-month connection plans, with lookup by id and a check against a plan's
 * connection limit.
 */
package com.bridalin.flujotv.data

object ConnectionPlans {
    val all: List<ConnectionPlan> = listOf(
        ConnectionPlan("conn_1", "1 conexión", 1, "1 mes", "$4.99"),
        ConnectionPlan("conn_2", "2 conexiones", 2, "1 mes", "$7.99"),
        ConnectionPlan("conn_5", "5 conexiones", 5, "1 mes", "$14.99"),
        ConnectionPlan("conn_10", "10 conexiones", 10, "1 mes", "$24.99"),
        ConnectionPlan("conn_50", "50 conexiones", 50, "1 mes", "$89.99"),
        ConnectionPlan("conn_100", "100 conexiones", 100, "1 mes", "$149.99"),
    )

    /**
     * Returns null when no plan has the id.
     */
    fun byId(id: String): ConnectionPlan? = all.find { it.id == id }

    /**
     * A limit of 0 or below never accepts; a limit of 2 accepts at 1 active but not at 2.
     */
    fun canAcceptConnection(maxConnections: Int, activeCount: Int): Boolean =
        maxConnections > 0 && activeCount < maxConnections
}
