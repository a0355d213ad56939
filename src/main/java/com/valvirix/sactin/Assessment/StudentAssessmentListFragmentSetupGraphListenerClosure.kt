package com.valvirix.sactin.Assessment

class StudentAssessmentListFragmentSetupGraphListenerClosure : StudentAssessmentOverallAdapter.OnListClickListener {
    override fun onListClick(item: String) {
        // Clicks on the overall graph items are not handled.
    }

}
