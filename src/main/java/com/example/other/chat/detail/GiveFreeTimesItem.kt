package com.example.other.chat.detail

import java.io.Serializable

/** A grant of free messages, calls or questions from the author. */
class GiveFreeTimesItem : Serializable
