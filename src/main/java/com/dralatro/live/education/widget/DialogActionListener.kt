package com.dralatro.live.education.widget
