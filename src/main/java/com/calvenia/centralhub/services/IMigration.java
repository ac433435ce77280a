package com.calvenia.centralhub.services;

import io.reactivex.Single;

/**
 * Migration from the previous app: migrate() succeeds once the migration is done.
 */
public interface IMigration {
    Single migrate();
}
