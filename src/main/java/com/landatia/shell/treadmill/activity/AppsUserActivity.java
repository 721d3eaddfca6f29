package com.landatia.shell.treadmill.activity;

import apps.activity.base.AppsPredoActivity;

public class AppsUserActivity extends AppsPredoActivity {
}
