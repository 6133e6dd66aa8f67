/*
 * Declares the GPU families as enum constants, UNKNOWN among them.
 */
package com.talsatia.application;

enum GpuType {
    UNKNOWN,SGX,ADRENO,TEGRA,MALI;
}
