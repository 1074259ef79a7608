package com.dralatro.live.education.module.course.introduction.controller.fragment
