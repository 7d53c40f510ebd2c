/*
 * Full-screen host for one wealth rules page. onCreate reads the PAGE_TYPE, PARAM_RULE_TYPE and
 * PAGE_QUESTION extras and puts the matching rules fragment into R.id.container. A missing or
 * unknown page type falls back to the level rules fragment.
 */
package com.example.other.wealthlevel

import android.os.Bundle
import app.constants.FragmentType
import com.example.config.base.BaseActivity
import com.example.other.R
import com.example.other.databinding.ActivityWealthLevelBinding

class WealthLevelRulesActivity : BaseActivity() {

    private var binding: ActivityWealthLevelBinding?=null
    /**
     * These are the intent extra keys callers must use when starting this activity.
     */
    companion object{
        const val PAGE_TYPE = "PAGE_TYPE"
        const val PARAM_RULE_TYPE = "PARAM_RULE_TYPE"
        const val PAGE_QUESTION = "PAGE_QUESTION"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWealthLevelBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // With no extras, all three values are null, so the page type matches no branch and the
        // default page is used.
        val intent = intent?.extras

        val pageType = intent?.getString(PAGE_TYPE)
        val desc = intent?.getString(PAGE_QUESTION)
        val ruleType = intent?.getString(PARAM_RULE_TYPE)

        // commitNow attaches the fragment before onCreate returns. ruleType reaches only the
        // avatar page, and the question text reaches only the assist-girl page.
        if(pageType==FragmentType.levelRules){
            supportFragmentManager.beginTransaction().replace(R.id.container, WealthLevelRulesFragment.newInstance()).commitNow()
        }else if(pageType==FragmentType.extraCoins){
            supportFragmentManager.beginTransaction().replace(R.id.container, WealthExtraCoinsRulesFragment.newInstance()).commitNow()
        }else if(pageType==FragmentType.threesomeCall){
            supportFragmentManager.beginTransaction().replace(R.id.container, WealthThreesomeCallRulesFragment.newInstance()).commitNow()
        }else if(pageType==FragmentType.avatar){
            supportFragmentManager.beginTransaction().replace(R.id.container, WealthAvatarRulesFragment.newInstance(ruleType)).commitNow()
        }else if(pageType==FragmentType.assistGirl){
            supportFragmentManager.beginTransaction().replace(R.id.container, WealthAssistGirlRulesFragment.newInstance(desc)).commitNow()
        }
        else{
            supportFragmentManager.beginTransaction().replace(R.id.container, WealthLevelRulesFragment.newInstance()).commitNow()
        }
    }
}
