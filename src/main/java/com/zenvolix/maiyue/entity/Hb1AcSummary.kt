/*
 * Declares an empty class that carries no fields or behaviour.
 */
package com.zenvolix.maiyue.entity

class Hb1AcSummary
