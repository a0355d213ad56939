package com.valvirix.sactin.delta
