/*
 * Extends the fragment interaction listener with a mutable course id for homework hosts.
 */
package com.dralatro.live.education.fragment

interface HomeworkOnFragmentListener: OnFragmentInteractionListener {
    var courseId: String
}
