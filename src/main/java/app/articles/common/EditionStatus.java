package app.articles.common;

/**
 * Status of the content edition, which sets the rows of the navigation drawer.
 */
public enum EditionStatus {
    TrialPeriod,
    TrialPeriodExpired,
    Covid19FreePeriod,
    ActivatedLastEdition,
    ActivatedPastEdition
}
