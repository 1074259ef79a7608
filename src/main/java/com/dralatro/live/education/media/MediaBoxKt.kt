package com.dralatro.live.education.media
