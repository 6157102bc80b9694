package com.mitebex.apex.services.userimport;

/**
 * Marker interface for exceptions raised while reading or writing import files.
 */
interface ImportFileException {
}
