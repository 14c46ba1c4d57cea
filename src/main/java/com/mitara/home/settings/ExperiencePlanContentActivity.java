package com.mitara.home.settings;

import com.draberen.useragreement.UserAgreementActivity;

/**
 * The user experience plan text: the agreement screen, which shows the plan's page and honours
 * the IS_FROM_DIALOG extra.
 */
public class ExperiencePlanContentActivity extends UserAgreementActivity {
}
