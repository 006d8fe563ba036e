/*
 * Lets core code use base.BaseFragment under this name; the alias adds no new type.
 */
package core

typealias BaseFragment = base.BaseFragment
