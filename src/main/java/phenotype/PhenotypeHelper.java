/*
 * Declares an empty final class with no members or behavior.
 */
package phenotype;

public final class PhenotypeHelper {}
