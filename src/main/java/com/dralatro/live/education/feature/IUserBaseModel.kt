/*
 * Model contract exposing a single Int person ID.
 */
package com.dralatro.live.education.feature

interface IUserBaseModel : IModel {

    val userPersonID: Int

}
