/*
 * Plain record linking a sample id and its finality to a qualitometer id.
 */
package model

case class FinalitySampling(sampleId: Double, finality: String, qualitometerId: Double)
