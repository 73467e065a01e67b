/*
 * The base class for the app's fragments. It adds no members to Fragment, and FaqListFragment
 * extends it.
 */
package fr.torrolix.elements

import androidx.fragment.app.Fragment

open class NMFragment : Fragment()
