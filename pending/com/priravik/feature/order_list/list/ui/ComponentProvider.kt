/*
 * Looks up OrderListDependencies through a DependenciesHolder found on the activity or, failing
 * that, on its application context, then invokes the factory registered under that class.
 */
package com.priravik.feature.order_list.list.ui

import android.app.Activity
import di.DependenciesHolder
import orderlist.OrderListDependencies

internal class ComponentProvider(private val activity: Activity) : () -> OrderListDependencies {

    override fun invoke(): OrderListDependencies {
        val prov = activity as? DependenciesHolder ?: activity.applicationContext as? DependenciesHolder
        ?: throw Exception("not found ${DependenciesHolder::class.java}")
        val dependencies = prov.dependencies[OrderListDependencies::class.java]?.invoke()
        // A missing registration yields null here, so it is reported by this same exception.
        if (dependencies !is OrderListDependencies) {
            throw Exception("$dependencies is not ${OrderListDependencies::class.java}")
        }
        return dependencies
    }
}
