package com.dralatro.live.education.feature
